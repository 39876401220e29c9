package app.manager;

/**
 * Type of ChatRoomFragment's chatSync field, which is declared but never set or read.
 */
public class ChatSync {
}
