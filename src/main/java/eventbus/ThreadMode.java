package eventbus;

// Each subscriber method has a thread mode, which determines in which thread the method is to be called by EventBus.
public enum ThreadMode {
    /**
     * Constant order fixes ordinal() and values(); reordering changes both.
     */
    POSTING,
    MAIN,
    MAIN_ORDERED,
    BACKGROUND,
    ASYNC
}
