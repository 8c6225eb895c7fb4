/*
 * Client-side proxy for a RecoveryCoordinator reached over RMI-IIOP: its one operation,
 * replay_completion, takes a Resource and returns an int. When the ORB reports the object as
 * in-process, the call goes straight to the servant with the argument and any exception copied
 * through the ORB. Otherwise the Resource is written as an object reference, the request is sent,
 * and the int is read from the reply.
 */
package org.objectweb.jotm;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _RecoveryCoordinator_Stub extends Stub implements RecoveryCoordinator {
    private static final String[] _type_ids;

    // Lazily loaded RecoveryCoordinator class, used for local servant dispatch
    static Class recoveryCoordinatorClass;

    static {
        _type_ids = new String[] { "RMI:org.objectweb.jotm.RecoveryCoordinator:0000000000000000"};
    }
    public String[] _ids() {
        // Returns a copy so callers cannot alter the shared repository id array.
        return _type_ids.clone();
    }
    public int replay_completion(Resource res)
                          throws RemoteException {
        if (Util.isLocal(this)) {
            // The interface class is cached on first use; concurrent first calls may each load it,
            // and either result is stored.
            ServantObject so = _servant_preinvoke("replay_completion", _RecoveryCoordinator_Stub.recoveryCoordinatorClass != null ? _RecoveryCoordinator_Stub.recoveryCoordinatorClass : (_RecoveryCoordinator_Stub.recoveryCoordinatorClass = _RecoveryCoordinator_Stub.loadClass("org.objectweb.jotm.RecoveryCoordinator")));
            if (so == null) {
                // A null servant means the local shortcut is unavailable, so the whole call is
                // retried, which re-tests locality.
                return replay_completion(res);
            }
            try {
                // Copied through the ORB so the servant does not receive the caller's own argument
                // object.
                Resource resCopy = (Resource)Util.copyObject(res, _orb());
                RecoveryCoordinator target = (RecoveryCoordinator)so.servant;
                return target.replay_completion(resCopy);
            } catch (Throwable ex) {
                Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
                throw Util.wrapException(exCopy);
            } finally {
                _servant_postinvoke(so);
            }
        } else {
            try {
                InputStream in = null;
                try {
                    OutputStream out = _request("replay_completion", true);
                    Util.writeRemoteObject(out, res);
                    in = _invoke(out);
                    return in.read_long();
                } catch(ApplicationException ex) {
                    in = ex.getInputStream();
                    String id = in.read_string();
                    throw new UnexpectedException(id);
                } catch(RemarshalException ex) {
                    // The ORB asked for the request to be sent again, so the call starts over and
                    // its result is returned.
                    return replay_completion(res);
                } finally {
                    _releaseReply(in);
                }
            }
            catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
    }
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
