package app.chat.room2;

import app.core.ModuleProvider;

/**
 * Log callback that ignores both success and error results.
 */
class SilentCallback implements ModuleProvider.LogCallback {
    @Override
    public void info(Object... params) {
        // Silent implementation - success case
    }

    @Override
    public void warn(Object... params) {
        // Silent implementation - error case
    }
}
