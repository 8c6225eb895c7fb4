/*
 * Client-side proxy for a Resource over RMI-IIOP, offering the five two-phase-commit operations:
 * prepare, commit, commit_one_phase, rollback and forget. None take arguments; only prepare
 * returns a value, an int vote. Each operation picks one of two paths. In-process calls fetch the
 * servant with _servant_preinvoke, call it directly and always release it with
 * _servant_postinvoke, while remote calls send an empty request named after the operation and read
 * the reply. Failures are mapped to RemoteException forms, and a remarshal request or a missing
 * local servant restarts the same method.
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

public class _Resource_Stub extends Stub implements Resource {
    /**
     * Holds the single repository id, set in the static block below.
     */
    private static final String[] _type_ids;

    // Lazily loaded Resource class, used for local servant dispatch
    static Class resourceClass;

    static {
        _type_ids = new String[] { "RMI:org.objectweb.jotm.Resource:0000000000000000"};
    }
    public String[] _ids() {
        // A copy is returned so no caller can change the shared array.
        return _type_ids.clone();
    }
    public void commit()
                throws RemoteException {
        if (Util.isLocal(this)) {
            // The operation name passed here, commit, is the name this stub uses both locally
            // and on the wire.
            ServantObject so = _servant_preinvoke("commit", _Resource_Stub.resourceClass != null ? _Resource_Stub.resourceClass : (_Resource_Stub.resourceClass = _Resource_Stub.loadClass("org.objectweb.jotm.Resource")));
            // The ORB may return null when it cannot hand over a local servant; retrying re-runs
            // the locality test.
            if (so == null) {
                commit();
                return;
            }
            try {
                // With no arguments, nothing needs copying before the servant is called.
                Resource target = (Resource)so.servant;
                target.commit();
            } catch (Throwable ex) {
                // The exception is copied through the ORB before Util.wrapException converts it to
                // the form the caller gets.
                Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
                throw Util.wrapException(exCopy);
            } finally {
                _servant_postinvoke(so);
            }
        } else {
            try {
                InputStream in = null;
                try {
                    // The true flag asks for a reply, so _invoke returns the servant's answer even
                    // though commit returns nothing.
                    OutputStream out = _request("commit", true);
                    _invoke(out);
                } catch(ApplicationException ex) {
                    in = ex.getInputStream();
                    String id = in.read_string();
                    // No user exceptions are declared, so an application reply is reported as an
                    // UnexpectedException carrying the exception's repository id.
                    throw new UnexpectedException(id);
                } catch(RemarshalException ex) {
                    // A RemarshalException means the request must be sent again, so commit is
                    // called anew.
                    commit();
                } finally {
                    _releaseReply(in);
                }
            }
            catch (SystemException ex) {
                // CORBA system exceptions become the matching RemoteException subclass.
                throw Util.mapSystemException(ex);
            }
        }
    }
    /**
     * Uses the same two paths as commit, for the one-phase variant.
     */
    public void commit_one_phase()
                          throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("commit_one_phase", _Resource_Stub.resourceClass != null ? _Resource_Stub.resourceClass : (_Resource_Stub.resourceClass = _Resource_Stub.loadClass("org.objectweb.jotm.Resource")));
            if (so == null) {
                commit_one_phase();
                return;
            }
            try {
                Resource target = (Resource)so.servant;
                target.commit_one_phase();
            }
            catch (Throwable ex) {
                Throwable exCopy = (Throwable) Util.copyObject(ex, _orb());
                throw Util.wrapException(exCopy);
            } finally {
                _servant_postinvoke(so);
            }
        } else {
            try {
                InputStream in = null;
                try {
                    OutputStream out = _request("commit_one_phase", true);
                    // Only the operation name goes on the wire, and the reply carries no body.
                    _invoke(out);
                } catch(ApplicationException ex) {
                    in = ex.getInputStream();
                    String id = in.read_string();
                    throw new UnexpectedException(id);
                } catch(RemarshalException ex) {
                    commit_one_phase();
                } finally {
                    _releaseReply(in);
                }
            }
            catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
    }
    /**
     * Follows the commit pattern with the operation name forget.
     */
    public void forget()
                throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("forget", _Resource_Stub.resourceClass != null ? _Resource_Stub.resourceClass : (_Resource_Stub.resourceClass = _Resource_Stub.loadClass("org.objectweb.jotm.Resource")));
            if (so == null) {
                forget();
                return;
            }
            try {
                Resource target = (Resource)so.servant;
                target.forget();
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
                    OutputStream out = _request("forget", true);
                    _invoke(out);
                } catch(ApplicationException ex) {
                    in = ex.getInputStream();
                    String id = in.read_string();
                    throw new UnexpectedException(id);
                } catch(RemarshalException ex) {
                    forget();
                } finally {
                    _releaseReply(in);
                }
            }
            catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
    }
    /**
     * The one operation here with a result: the vote comes from the servant directly when local,
     * or is read from the reply stream when remote.
     */
    public int prepare()
                throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("prepare", _Resource_Stub.resourceClass != null ? _Resource_Stub.resourceClass : (_Resource_Stub.resourceClass = _Resource_Stub.loadClass("org.objectweb.jotm.Resource")));
            if (so == null) {
                // The retry's result is returned, so the caller still gets a vote.
                return prepare();
            }
            try {
                Resource target = (Resource)so.servant;
                return target.prepare();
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
                    OutputStream out = _request("prepare", true);
                    in = _invoke(out);
                    // read_long reads a CORBA long, which is 32 bits and matches the Java int
                    // return type.
                    return in.read_long();
                } catch(ApplicationException ex) {
                    in = ex.getInputStream();
                    String id = in.read_string();
                    throw new UnexpectedException(id);
                } catch(RemarshalException ex) {
                    // The retried call's vote is returned from inside the try, and the finally
                    // still runs _releaseReply for this attempt.
                    return prepare();
                } finally {
                    _releaseReply(in);
                }
            }
            catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
    }
    /**
     * Follows the commit pattern with the operation name rollback.
     */
    public void rollback()
                  throws RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("rollback", _Resource_Stub.resourceClass != null ? _Resource_Stub.resourceClass : (_Resource_Stub.resourceClass = _Resource_Stub.loadClass("org.objectweb.jotm.Resource")));
            if (so == null) {
                rollback();
                return;
            }
            try {
                Resource target = (Resource)so.servant;
                target.rollback();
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
                    OutputStream out = _request("rollback", true);
                    _invoke(out);
                } catch(ApplicationException ex) {
                    in = ex.getInputStream();
                    String id = in.read_string();
                    throw new UnexpectedException(id);
                } catch(RemarshalException ex) {
                    rollback();
                } finally {
                    _releaseReply(in);
                }
            }
            catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
    }
    /**
     * Shared by all five methods to load the Resource interface once; a missing class surfaces as
     * NoClassDefFoundError.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
