/*
 * Client-side RMI-IIOP stub for the Coordinator remote interface: each method first asks
 * Util.isLocal whether the target servant runs in this VM. If so, it borrows the servant with
 * _servant_preinvoke, copies the arguments and results with Util.copyObject, calls the servant
 * directly, and releases it with _servant_postinvoke in a finally block. Otherwise it writes the
 * arguments into a request stream, sends it with _invoke, reads the reply and always releases the
 * reply stream. A RemarshalException makes a method call itself again, and a SystemException is
 * turned into a RemoteException by Util.mapSystemException. The static Class fields are shared,
 * lazily filled caches used by every method.
 */
package org.objectweb.jotm;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _Coordinator_Stub extends Stub
    implements Coordinator
{

    /**
     * Returns a clone so a caller that changes the array cannot alter the shared static repository
     * id list.
     */
    public String[] _ids()
    {
        return _type_ids.clone();
    }

    /**
     * Resolves a class by name for the lazily filled class fields and turns a missing class into
     * NoClassDefFoundError, an unchecked error, so no caller has to declare a checked exception.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public int get_status()
        throws RemoteException
    {
        if(Util.isLocal(this))
        {
            // Servant lives in this VM: call it directly
            ServantObject servantobject = _servant_preinvoke("_get_J_status", coordinatorClass != null ? coordinatorClass : (coordinatorClass = loadClass("org.objectweb.jotm.Coordinator")));
            // A null servant means the call cannot be made in-process, so the method calls itself
            // again; that repeats the Util.isLocal test and may take the remote path.
            if(servantobject == null)
                return get_status();
            Throwable exception;
            try
            {
                return ((Coordinator)servantobject.servant).get_status();
            }
            catch(Throwable throwable)
            {
                // The thrown object is copied while the servant is still held, so the caller never
                // receives the servant's own exception instance; the finally block still runs
                // before the throw below.
                exception = (Throwable)Util.copyObject(throwable, _orb());
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
            // Placed after the finally block, so _servant_postinvoke has already released the
            // servant when the copied throwable is converted and rethrown.
            throw Util.wrapException(exception);
        }
        try
        {
            InputStream inputstream = null;
            try
            {
                // The second argument true asks for a reply; the result comes back as an IDL long,
                // which is 32 bits, the same size as a Java int.
                inputstream = _invoke(_request("_get_J_status", true));
                return inputstream.read_long();
            }
            catch(ApplicationException applicationexception)
            {
                // An ApplicationException carries a user exception whose stream starts with its
                // repository id; no such exception is declared here, so any one is reported as
                // UnexpectedException holding that id.
                inputstream = applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new UnexpectedException(id);
            }
            catch(RemarshalException remarshalexception)
            {
                // The ORB asked for the request to be sent again, so the whole call is redone from
                // the start, locality test included.
                return get_status();
            }
            finally
            {
                // Runs on every path; inputstream is still null if _invoke failed before returning
                // a stream, and holds the exception's stream after an ApplicationException.
                _releaseReply(inputstream);
            }
        }
        catch(SystemException systemexception)
        {
            // Converts CORBA system exceptions such as a communication failure into the
            // RemoteException this method declares.
            throw Util.mapSystemException(systemexception);
        }
    }

    public String get_transaction_name()
        throws RemoteException
    {
        if(Util.isLocal(this))
        {
            // Same local pattern as get_status, with the servant looked up under this operation's
            // own name.
            ServantObject servantobject = _servant_preinvoke("_get_J_transaction_name", coordinatorClass != null ? coordinatorClass : (coordinatorClass = loadClass("org.objectweb.jotm.Coordinator")));
            if(servantobject == null)
                return get_transaction_name();
            Throwable exception;
            try
            {
                return ((Coordinator)servantobject.servant).get_transaction_name();
            }
            catch(Throwable throwable)
            {
                exception = (Throwable)Util.copyObject(throwable, _orb());
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
            throw Util.wrapException(exception);
        }
        try
        {
            // The CORBA_2_3 stream type is needed because the String reply is read with read_value
            // as a value type, not with read_string.
            org.omg.CORBA_2_3.portable.InputStream inputstream = null;
            try
            {
                inputstream = (org.omg.CORBA_2_3.portable.InputStream)_invoke(_request("_get_J_transaction_name", true));
                // stringClass is filled on first use and reused afterwards, the same lazy caching
                // as coordinatorClass.
                return (String)inputstream.read_value(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            }
            catch(ApplicationException applicationexception)
            {
                inputstream = (org.omg.CORBA_2_3.portable.InputStream)applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new UnexpectedException(id);
            }
            catch(RemarshalException remarshalexception)
            {
                return get_transaction_name();
            }
            finally
            {
                _releaseReply(inputstream);
            }
        }
        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public boolean is_same_transaction(Coordinator other)
        throws RemoteException
    {
        if(Util.isLocal(this))
        {
            ServantObject servantobject = _servant_preinvoke("is_same_transaction", coordinatorClass != null ? coordinatorClass : (coordinatorClass = loadClass("org.objectweb.jotm.Coordinator")));
            if(servantobject == null)
                return is_same_transaction(other);
            Throwable exception;
            try
            {
                // The argument is copied before the servant sees it, which gives the same
                // argument-passing semantics as a remote call even though both sides share one VM.
                Coordinator coordinator = (Coordinator)Util.copyObject(other, _orb());
                return ((Coordinator)servantobject.servant).is_same_transaction(coordinator);
            }
            catch(Throwable throwable)
            {
                exception = (Throwable)Util.copyObject(throwable, _orb());
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
            throw Util.wrapException(exception);
        }
        try
        {
            InputStream inputstream = null;
            try
            {
                OutputStream outputstream = _request("is_same_transaction", true);
                // The other coordinator is written as a remote object reference, so the receiver
                // gets a reference to it, not its state.
                Util.writeRemoteObject(outputstream, other);
                inputstream = _invoke(outputstream);
                return inputstream.read_boolean();
            }
            catch(ApplicationException applicationexception)
            {
                inputstream = applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new UnexpectedException(id);
            }
            catch(RemarshalException remarshalexception)
            {
                return is_same_transaction(other);
            }
            finally
            {
                _releaseReply(inputstream);
            }
        }
        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public RecoveryCoordinator register_resource(Resource res)
        throws RemoteException
    {
        if(Util.isLocal(this))
        {
            ServantObject servantobject = _servant_preinvoke("register_resource", coordinatorClass != null ? coordinatorClass : (coordinatorClass = loadClass("org.objectweb.jotm.Coordinator")));
            if(servantobject == null)
                return register_resource(res);
            Throwable exception;
            try
            {
                // The resource is copied going in and the returned RecoveryCoordinator is copied
                // coming out, so neither side shares the other's objects.
                Resource resource = (Resource)Util.copyObject(res, _orb());
                RecoveryCoordinator recoverycoordinator = ((Coordinator)servantobject.servant).register_resource(resource);
                return (RecoveryCoordinator)Util.copyObject(recoverycoordinator, _orb());
            }
            catch(Throwable throwable)
            {
                exception = (Throwable)Util.copyObject(throwable, _orb());
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
            throw Util.wrapException(exception);
        }
        try
        {
            InputStream inputstream = null;
            try
            {
                OutputStream outputstream = _request("register_resource", true);
                Util.writeRemoteObject(outputstream, res);
                inputstream = _invoke(outputstream);
                // read_Object yields a generic CORBA reference; narrow turns it into a
                // RecoveryCoordinator, loading that class on first use.
                return (RecoveryCoordinator)PortableRemoteObject.narrow(inputstream.read_Object(), recoveryCoordinatorClass != null ? recoveryCoordinatorClass : (recoveryCoordinatorClass = loadClass("org.objectweb.jotm.RecoveryCoordinator")));
            }
            catch(ApplicationException applicationexception)
            {
                inputstream = applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new UnexpectedException(id);
            }
            catch(RemarshalException remarshalexception)
            {
                return register_resource(res);
            }
            finally
            {
                _releaseReply(inputstream);
            }
        }
        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public void register_synchronization(RemoteSynchro synchro)
        throws RemoteException
    {
        if(Util.isLocal(this))
        {
            ServantObject servantobject = _servant_preinvoke("register_synchronization", coordinatorClass != null ? coordinatorClass : (coordinatorClass = loadClass("org.objectweb.jotm.Coordinator")));
            // The void variant of the fallback: it redoes the call and then returns, since there
            // is no result to pass on.
            if(servantobject == null)
            {
                register_synchronization(synchro);
                return;
            }
            Throwable exception;
            try
            {
                // The synchronization object is copied before registration, matching remote
                // argument semantics.
                RemoteSynchro remotesynchro = (RemoteSynchro)Util.copyObject(synchro, _orb());
                ((Coordinator)servantobject.servant).register_synchronization(remotesynchro);
                return;
            }
            catch(Throwable throwable)
            {
                exception = (Throwable)Util.copyObject(throwable, _orb());
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
            throw Util.wrapException(exception);
        }
        try
        {
            InputStream inputstream = null;
            try
            {
                OutputStream outputstream = _request("register_synchronization", true);
                Util.writeRemoteObject(outputstream, synchro);
                // The void reply carries no data, so the returned stream is not kept and
                // inputstream stays null unless an ApplicationException supplies one.
                _invoke(outputstream);
            }
            catch(ApplicationException applicationexception)
            {
                inputstream = applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new UnexpectedException(id);
            }
            catch(RemarshalException remarshalexception)
            {
                // The retry's outcome is the outcome of this call; control then passes through the
                // finally block and the method returns normally.
                register_synchronization(synchro);
            }
            finally
            {
                _releaseReply(inputstream);
            }
        }
        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public void rollback_only()
        throws RemoteException
    {
        if(Util.isLocal(this))
        {
            ServantObject servantobject = _servant_preinvoke("rollback_only", coordinatorClass != null ? coordinatorClass : (coordinatorClass = loadClass("org.objectweb.jotm.Coordinator")));
            if(servantobject == null)
            {
                rollback_only();
                return;
            }
            Throwable exception;
            try
            {
                ((Coordinator)servantobject.servant).rollback_only();
                return;
            }
            catch(Throwable throwable)
            {
                exception = (Throwable)Util.copyObject(throwable, _orb());
            }
            finally
            {
                _servant_postinvoke(servantobject);
            }
            throw Util.wrapException(exception);
        }
        try
        {
            InputStream inputstream = null;
            try
            {
                // rollback_only sends no arguments, so the request is sent as soon as it is
                // created.
                OutputStream outputstream = _request("rollback_only", true);
                _invoke(outputstream);
            }
            catch(ApplicationException applicationexception)
            {
                inputstream = applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new UnexpectedException(id);
            }
            catch(RemarshalException remarshalexception)
            {
                // Redoes the call, with its own retries, after the ORB requests remarshalling.
                rollback_only();
            }
            finally
            {
                _releaseReply(inputstream);
            }
        }
        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    /**
     * The single repository id that identifies the interface this stub speaks for, returned by
     * _ids.
     */
    private static final String _type_ids[] = {
        "RMI:org.objectweb.jotm.Coordinator:0000000000000000"
    };
    /**
     * Filled lazily by loadClass on first use. Racing threads only resolve the same Class twice,
     * which is harmless.
     */
    static Class coordinatorClass;
    /**
     * Cached class for narrowing register_resource replies, filled on first use.
     */
    static Class recoveryCoordinatorClass;
    /**
     * Cached String class passed to read_value in get_transaction_name.
     */
    static Class stringClass;

}
