/*
 * Client-side proxy for a RemoteSynchro over RMI-IIOP, carrying two void callbacks:
 * before_completion with a Control, and after_completion with a Control and an int status. Both
 * follow one pattern. If the ORB says the object is in-process, the servant found by
 * _servant_preinvoke is called directly with a copied Control and released in the finally block.
 * Otherwise the Control is marshalled as an object reference, followed by the status for
 * after_completion, and the request is invoked. Both methods share the lazily cached interface
 * class and loadClass.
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

public class _RemoteSynchro_Stub extends Stub implements RemoteSynchro {
    /**
     * Single repository id this stub answers to, returned by _ids.
     */
    private static final String[] _type_ids = { "RMI:org.objectweb.jotm.RemoteSynchro:0000000000000000" };

    // Lazily loaded RemoteSynchro class, used for local servant dispatch
    static Class remoteSynchroClass;

    public String[] _ids() {
        return _type_ids.clone();
    }

    public void after_completion(Control control, int status) throws RemoteException {
        if (Util.isLocal(this)) {
            // Looks up the in-process servant for the operation, loading and caching the
            // RemoteSynchro class on the first call.
            ServantObject so = _servant_preinvoke("after_completion",
                _RemoteSynchro_Stub.remoteSynchroClass != null ? _RemoteSynchro_Stub.remoteSynchroClass
                    : (_RemoteSynchro_Stub.remoteSynchroClass = _RemoteSynchro_Stub.loadClass("org.objectweb.jotm.RemoteSynchro")));
            if (so == null) {
                // No servant was handed back, so the call is repeated from the top, which re-tests
                // Util.isLocal.
                after_completion(control, status);
                return;
            }
            try {
            	Control controlCopy = (Control) Util.copyObject(control, _orb());
                RemoteSynchro target = (RemoteSynchro) so.servant;
                // status is an int and is passed as is; only the Control needs copying.
                target.after_completion(controlCopy, status);
            } catch (Throwable ex) {
                Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
                // The servant's exception is copied so the caller does not share it, then turned
                // into its client-side form by Util.wrapException.
                throw Util.wrapException(exCopy);
            } finally {
                _servant_postinvoke(so);
            }
        } else {
            try {
                InputStream in = null;
                try {
                    OutputStream out = _request("after_completion", true);
                    Util.writeRemoteObject(out, control);
                    // The status follows the Control on the wire, in parameter order.
                    out.write_long(status);
                    _invoke(out);
                } catch (ApplicationException ex) {
                    in = ex.getInputStream();
                    String id = in.read_string();
                    // The interface declares no user exceptions, so any application exception
                    // reply becomes an UnexpectedException named by its repository id.
                    throw new UnexpectedException(id);
                } catch (RemarshalException ex) {
                    after_completion(control, status);
                } finally {
                    // On a normal return in is still null here, because the reply stream from
                    // _invoke is not kept.
                    _releaseReply(in);
                }
            } catch (SystemException ex) {
                // ORB system exceptions reach the caller as the matching RemoteException.
                throw Util.mapSystemException(ex);
            }
        }
    }

    public void before_completion(Control control) throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("before_completion",
                _RemoteSynchro_Stub.remoteSynchroClass != null ? _RemoteSynchro_Stub.remoteSynchroClass
                    : (_RemoteSynchro_Stub.remoteSynchroClass = _RemoteSynchro_Stub.loadClass("org.objectweb.jotm.RemoteSynchro")));
            if (so == null) {
                before_completion(control);
                return;
            }
            try {
                Control controlCopy = (Control) Util.copyObject(control, _orb());
                RemoteSynchro target = (RemoteSynchro) so.servant;
                target.before_completion(controlCopy);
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
                    OutputStream out = _request("before_completion", true);
                    Util.writeRemoteObject(out, control);
                    _invoke(out);
                } catch (ApplicationException ex) {
                    in = ex.getInputStream();
                    String id = in.read_string();
                    throw new UnexpectedException(id);
                } catch (RemarshalException ex) {
                    before_completion(control);
                } finally {
                    _releaseReply(in);
                }
            } catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, which needs no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
