/*
 * Carries a LinkType as the action part of a LinkListener callback.
 */
package app.tracking.link;

public class LinkAction {
    public LinkType type;

    public LinkAction(LinkType type, String path) {
        this.type = type;
    }
}
