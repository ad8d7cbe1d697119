/*
 * Stand-in for the platform's com.hihonor.distributedgw.IDistributedGatewayService (the
 * distributed gateway system service's binder interface, a system API no registry serves), with
 * only the members the network-synergy code calls. The service is reached in-process here, so the
 * Stub has no Proxy or transaction codes; DistributedGatewayService beside it is the service.
 */
package com.hihonor.distributedgw;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDistributedGatewayService extends IInterface {
    String DESCRIPTOR = "com.hihonor.distributedgw.IDistributedGatewayService";

    /** Shares the exit interface's internet with peers reached through the request's entry interface. */
    boolean enableInternetSharing(InternetSharingRequest request) throws RemoteException;

    boolean disableInternetSharing(InternetSharingRequest request) throws RemoteException;

    boolean isInternetSharing(String entryIfaceName) throws RemoteException;

    /** Routes this device's internet through the peer at the request's address on the entry interface. */
    boolean enableInternetBorrowing(InternetSharingRequest request) throws RemoteException;

    boolean disableInternetBorrowing(InternetSharingRequest request) throws RemoteException;

    boolean isInternetBorrowing(String entryIfaceName, String requestIp) throws RemoteException;

    /** The interface that carries this device's internet now, or "" when there is none. */
    String getActiveExitIfaceName() throws RemoteException;

    void setInvalidNetSuccessFlag(boolean success) throws RemoteException;

    void registerStateCallback(IGatewayStateCallback callback) throws RemoteException;

    void unregisterStateCallback(IGatewayStateCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDistributedGatewayService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDistributedGatewayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDistributedGatewayService ? (IDistributedGatewayService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
