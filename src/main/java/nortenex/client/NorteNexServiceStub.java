/*
 * Binder stub that receives executeCommand calls under its interface descriptor and dispatches
 * them by the bundle's "method" string. FIRST_CALL_TRANSACTION reads an optional bundle. It routes
 * onBusinessMsgReceived to the static handler and callInnerBusiness to the subclass's service. It
 * then replies with no exception followed by 1 or 0. Other transaction codes fall through to
 * Binder.
 */
package nortenex.client;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.controlcenter_aar.NorteNexService;

import dcc.log.DccLog;

public abstract class NorteNexServiceStub extends Binder implements IInterface{
    public NorteNexServiceStub() {
        // Attaching the descriptor lets a caller in the same process get this object directly from
        // queryLocalInterface.
        this.attachInterface(this, "com.hihonor.controlcenter_aar.INorteNexService");
    }

    /**
     * Returns the service that handles the commands received by this binder.
     */
    protected abstract NorteNexService getService();

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int result;
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.hihonor.controlcenter_aar.INorteNexService");
                break;
            }
            // executeCommand
            case IBinder.FIRST_CALL_TRANSACTION: {
                data.enforceInterface("com.hihonor.controlcenter_aar.INorteNexService");
                Bundle bundle;

                // A leading int says whether a bundle follows, as AIDL writes nullable
                // parcelables; 0 means null.
                if ((data.readInt() != 0)) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    bundle = null;
                }
                // The result stays 0 for a null bundle, an unknown method name or a false handler
                // result. The reply is still written normally in each case.
                result = 0;
                if (bundle == null) {
                    DccLog.logError("NorteNexService", "executeCommand, bundle is null");
                } else {
                    String method = bundle.getString("method");
                    boolean isBusinessMsg = "onBusinessMsgReceived".equals(method);
                    NorteNexService service = getService();
                    if (!isBusinessMsg) {
                        if (!"callInnerBusiness".equals(method)) {
                            DccLog.logError("NorteNexService", "executeCommand [" + method + "], invalid or unknown method name");
                        } else {
                            result = service.callInnerBusiness(bundle) ? 1 : 0;
                        }
                    } else {
                        result = NorteNexService.onBusinessMsgReceived(bundle) ? 1 : 0;
                    }
                    DccLog.logWarn("NorteNexService", "executeCommand [" + method + "] end, result : " + (result != 0));
                }
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            default: {
                // Any other code, including ones this stub does not define, gets Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
        return true;
    }
}
