package app.chat.item.stub;

import app.chat.item.ChatItemListener;

/**
 * Common base for stub-based holders. It declares no members of its own.
 */
public abstract class ChatBaseHolder implements ChatItemListener {
}
