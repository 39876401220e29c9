/*
 * Callback that receives a link's action together with the event built for it.
 */
package app.tracking.link;

public interface LinkListener {
    void onLinkEvent(LinkAction action, LinkEvent event);
}
