package message;

/**
 * Base of the messages posted on the event bus to DataObserverManager.onMessageEvent
 * (FileTransferMessage, AutoSyncMessage, RecentFilesMessage).
 */
public abstract class BaseMessage {
}
