/*
 * Pairs a subscriber object with one of its subscribed methods and carries a volatile active flag
 * that starts as true.
 */
package eventbus;

public final class Subscription {
    public final Object subscriber;//订阅者
    public final IFileService subscriberMethod;// 订阅的方法
    public volatile boolean active;

    public Subscription(Object subscriber, IFileService subscriberMethod) {
        this.subscriber = subscriber;
        this.subscriberMethod = subscriberMethod;
        active = true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Subscription))
            return false;

        Subscription newType = (Subscription) obj;
        // Subscribers are compared by identity, but methods by equals, so two Subscriptions match
        // only for the very same subscriber object.
        return this.subscriber == newType.subscriber &&
               this.subscriberMethod.equals(newType.subscriberMethod);
    }

    @Override
    public final int hashCode() {
        return subscriber.hashCode() + subscriberMethod.methodKey.hashCode();
    }
}
