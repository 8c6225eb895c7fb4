/*
 * Client-side proxy that sends the ControlImpl object's operations over RMI-IIOP, answering for
 * the Control, Resource, Coordinator, Terminator and RecoveryCoordinator interfaces. Each method
 * first asks Util.isLocal whether the target lives in this ORB. If it does not, the method
 * marshals the arguments into a named request, invokes it and unmarshals the reply. If it does,
 * the method gets the servant through _servant_preinvoke and calls ControlImpl directly, copying
 * non-primitive arguments, object results and thrown exceptions with Util.copyObject. A
 * RemarshalException or a null ServantObject makes the method call itself again, and the static
 * Class fields are filled on first use and shared by all instances.
 */
package org.objectweb.jotm;

import java.rmi.UnexpectedException;

import javax.rmi.PortableRemoteObject;

/**
 * A single remote object answers for all five interfaces, so a reference of this type can be cast
 * to any of them without another lookup.
 */
public class _ControlImpl_Stub extends javax.rmi.CORBA.Stub implements org.objectweb.jotm.Control, org.objectweb.jotm.Resource, org.objectweb.jotm.Coordinator, org.objectweb.jotm.Terminator, org.objectweb.jotm.RecoveryCoordinator
{

  // type IDs
  private static final java.lang.String[] _type_ids = {
    "RMI:org.objectweb.jotm.ControlImpl:0000000000000000",
    "RMI:org.objectweb.jotm.Control:0000000000000000",
    "RMI:org.objectweb.jotm.Resource:0000000000000000",
    "RMI:org.objectweb.jotm.Coordinator:0000000000000000",
    "RMI:org.objectweb.jotm.Terminator:0000000000000000",
    "RMI:org.objectweb.jotm.RecoveryCoordinator:0000000000000000"
  };

  /**
   * Returns the repository ids the ORB uses to decide which remote types this reference supports;
   * the first entry names the most derived type and the rest name the interfaces in declaration
   * order.
   */
  public String[] _ids ()
  {
    // The array is static and shared by every stub, so a clone is handed out to keep callers from
    // changing the ids seen by all instances.
    return _type_ids.clone ();
  }

  // Class objects, loaded lazily on first use
  static Class terminatorClass;
  /**
   * Passed to every _servant_preinvoke call, so the ORB only hands back a local servant that is a
   * ControlImpl, which makes the later cast to ControlImpl hold.
   */
  static Class controlImplClass;
  /**
   * Used only by get_coordinator to narrow the returned reference.
   */
  static Class coordinatorClass;
  /**
   * Used only by register_resource to narrow the returned reference.
   */
  static Class recoveryCoordinatorClass;
  /**
   * Converts a missing class into NoClassDefFoundError, an Error, so callers need not declare it;
   * with the unsynchronized caching in the callers, a race at most repeats the lookup.
   */
  static java.lang.Class loadClass(java.lang.String className) {
    try {
      // Class.forName with one argument resolves through the defining loader of this class, so
      // each named type must be visible from there.
      return java.lang.Class.forName(className);
    } catch(java.lang.ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Two-phase commit with no argument: a void request, where an empty reply means success.
   */
  public void commit () throws java.rmi.RemoteException
  {
      // isLocal is true when this stub is connected to an object in the same ORB; that case skips
      // marshalling and calls the servant in-process.
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          // Starts as null so the finally block has something to pass to _releaseReply even when
          // no reply stream was read; for a void operation it stays null unless an application
          // exception arrives.
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            // commit is overloaded, so the wire name carries the argument types: "commit__" for no
            // arguments here and "commit__boolean" for the other overload; the server side must
            // use the same names.
            org.omg.CORBA.portable.OutputStream _os = _request ("commit__", true);
            // The reply stream is dropped because there is no return value to read.
            _invoke (_os);
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            // An ApplicationException means the servant raised a declared checked exception, and
            // the reply stream holds its repository id first.
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    // commit declares only RemoteException, so no application exception is expected, and any that
    // arrives becomes UnexpectedException carrying just the id read from the stream.
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // RemarshalException asks for the request to be sent again; the recursive call repeats
            // everything, including the locality check, and has no limit on the number of retries.
            commit (  );
          } finally {
            // Runs on success, failure and retry alike, so a reply stream taken from an exception
            // is always released.
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          // mapSystemException turns CORBA system exceptions into their RMI counterparts, for
          // example OBJECT_NOT_EXIST into NoSuchObjectException, so callers only see
          // RemoteException types.
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        // Asks the ORB for the in-process servant for "commit__", checking that it is a
        // ControlImpl; the class is loaded here on first use.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "commit__", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        // A null result means the local call cannot be made, for example because the object is no
        // longer local, so the method starts over and may take the remote path.
        if (_so == null) {
          commit (  );
          // Returns at once, so the recursive call already did the work and the servant branch
          // below is not run a second time.
          return;
        }
        try {
                // The cast holds because _servant_preinvoke was given the ControlImpl class.
                ControlImpl _self = (ControlImpl) _so.servant;
                _self.commit (  );
        } catch (java.lang.Throwable _ex) {
          // The exception is copied into this ORB's context before being wrapped, so the caller
          // gets its own copy, converted to the client-side RemoteException form, rather than the
          // servant's object.
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          // Every successful _servant_preinvoke must be paired with this call; it sits in finally
          // so it runs even when the servant throws.
          _servant_postinvoke (_so);
        }
      }
      return;
  }

  /**
   * Overload of commit that carries the flag; it is sent as "commit__boolean" so the server can
   * tell it apart from the no-argument form.
   */
  public void commit (boolean report_heuristics) throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "commit__boolean", true);
            // Arguments must be written in the same order and type that the receiving side reads
            // them; here a single IDL boolean.
            _os.write_boolean (report_heuristics);
            _invoke (_os);
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // The retry passes the same flag again, so the resent request matches the first one.
            commit ( report_heuristics );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "commit__boolean", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          // The flag is primitive, so it is passed on the retry without any copying.
          commit ( report_heuristics );
          return;
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // A boolean needs no copyObject, so the servant receives the caller's value
                // directly.
                _self.commit ( report_heuristics );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
      return;
  }

  /**
   * Not overloaded, so the operation name goes on the wire without a type suffix.
   */
  public void commit_one_phase () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "commit_one_phase", true);
            _invoke (_os);
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // Same unbounded retry as commit(); the whole call, including the locality check, runs
            // again.
            commit_one_phase (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "commit_one_phase", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          commit_one_phase (  );
          return;
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // There are no arguments or result, so the only copying on this path is of a
                // thrown exception.
                _self.commit_one_phase (  );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
      return;
  }

  /**
   * Same void request shape as commit(), sent under the plain name "forget".
   */
  public void forget () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "forget", true);
            _invoke (_os);
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // Retries from the top, so a reference that has become local in the meantime takes the
            // servant path.
            forget (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "forget", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          forget (  );
          return;
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // Called directly on the servant; the finally below still runs postinvoke if this
                // throws.
                _self.forget (  );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
      return;
  }

  /**
   * Unlike the void operations, the reply stream is kept here so the returned reference can be
   * read from it.
   */
  public org.objectweb.jotm.Coordinator get_coordinator () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "_get_J_coordinator", true);
            // Keeping the stream in _is lets the finally block release it after the result has
            // been read.
            _is = _invoke (_os);
            // read_Object yields a plain CORBA reference, and narrow checks and converts it to a
            // Coordinator before the cast; the Coordinator class is loaded on first use.
            return (org.objectweb.jotm.Coordinator) PortableRemoteObject.narrow(_is.read_Object(), coordinatorClass != null ? coordinatorClass : (coordinatorClass = loadClass ("org.objectweb.jotm.Coordinator")));
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // The retry returns its result directly, so a resent request yields the value of the
            // fresh call.
            return get_coordinator (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "_get_J_coordinator", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          // Falls back to a fresh call when no local servant is available, and returns what that
          // call returns.
          return get_coordinator (  );
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // The result goes through copyObject, so the caller gets a copy or, for a remote
                // object, a reference connected to this ORB instead of the servant's own object.
                return (org.objectweb.jotm.Coordinator)
                  javax.rmi.CORBA.Util.copyObject(_self.get_coordinator (  ), _orb ());
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
  }

  /**
   * Returns the status as an int, which is read from the reply as an IDL long, a 32-bit value that
   * maps exactly to a Java int.
   */
  public int get_status () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "_get_J_status", true);
            _is = _invoke (_os);
            // read_long reads four bytes, matching the write_long the server must have used for
            // the int result.
            return _is.read_long ();
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // Same retry as the other operations; the status is fetched again from scratch.
            return get_status (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "_get_J_status", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          return get_status (  );
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // A primitive int is returned directly, because there is nothing to copy.
                return _self.get_status (  );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
  }

  /**
   * Same shape as get_coordinator, but narrows the returned reference to Terminator.
   */
  public org.objectweb.jotm.Terminator get_terminator () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "_get_J_terminator", true);
            _is = _invoke (_os);
            // Narrowing checks that the received reference really supports Terminator; otherwise
            // narrow throws ClassCastException, which is not caught here.
            return (org.objectweb.jotm.Terminator) PortableRemoteObject.narrow(_is.read_Object(), terminatorClass != null ? terminatorClass : (terminatorClass = loadClass ("org.objectweb.jotm.Terminator")));
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            return get_terminator (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "_get_J_terminator", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          return get_terminator (  );
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // The result is copied or connected through copyObject, as in get_coordinator.
                return (org.objectweb.jotm.Terminator)
                  javax.rmi.CORBA.Util.copyObject(_self.get_terminator (  ), _orb ());
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
  }

  /**
   * Cached Class passed to read_value, so the String reply is unmarshalled as a value type; it is
   * filled on first use like the other class fields.
   */
  static java.lang.Class stringClass;
  /**
   * A String result is a value type in RMI-IIOP, not a primitive, so this method needs the CORBA
   * 2.3 streams that can read values.
   */
  public java.lang.String get_transaction_name () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          // Declared with the 2.3 stream type because only that type offers read_value.
          org.omg.CORBA_2_3.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "_get_J_transaction_name", true);
            // The ORB returns a CORBA 2.3 stream here, so the cast gives access to read_value.
            _is = (org.omg.CORBA_2_3.portable.InputStream) _invoke (_os);
            // read_value needs the expected class to unmarshal the value, which is why String is
            // loaded through loadClass.
            return (java.lang.String) _is.read_value(stringClass != null ? stringClass : (stringClass = loadClass ("java.lang.String")));
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            // The same cast is needed on the exception stream because _is has the narrower 2.3
            // type.
            _is = (org.omg.CORBA_2_3.portable.InputStream) _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            return get_transaction_name (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "_get_J_transaction_name", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          return get_transaction_name (  );
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // The String is returned without copyObject; it is immutable, so caller and
                // servant cannot affect each other through it.
                return _self.get_transaction_name (  );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
  }

  /**
   * Compares with another coordinator, sent by reference so that the servant can call back into
   * it.
   */
  public boolean is_same_transaction (org.objectweb.jotm.Coordinator other) throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "is_same_transaction", true);
            // writeRemoteObject sends a remote reference rather than a serialized copy. It exports
            // the argument if needed, so the servant can call back into it.
            javax.rmi.CORBA.Util.writeRemoteObject(_os, other);
            _is = _invoke (_os);
            // The answer comes back as a single IDL boolean in the reply.
            return _is.read_boolean ();
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // The retry sends the same other reference again, re-marshalled from the start.
            return is_same_transaction ( other );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "is_same_transaction", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          return is_same_transaction ( other );
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // On the local path the argument is copied or connected through copyObject before
                // the servant sees it, matching the separation that marshalling gives on the
                // remote path.
                return _self.is_same_transaction ( (org.objectweb.jotm.Coordinator)
                  javax.rmi.CORBA.Util.copyObject(other, _orb ()) );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
  }

  /**
   * The prepare vote comes back as an int read as an IDL long; the stub passes it on without
   * looking at its value.
   */
  public int prepare () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "prepare", true);
            _is = _invoke (_os);
            // Read only after _invoke has succeeded, so an exception reply never reaches this
            // line.
            return _is.read_long ();
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            return prepare (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "prepare", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          // A null servant sends control back through a fresh prepare call, which may go remote.
          return prepare (  );
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // The vote from the local servant is returned as it is.
                return _self.prepare (  );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
  }

  /**
   * Sends a Resource by reference and receives a RecoveryCoordinator reference back, narrowed on
   * the remote path and copied on the local one.
   */
  public org.objectweb.jotm.RecoveryCoordinator register_resource (org.objectweb.jotm.Resource res) throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "register_resource", true);
            // res is sent as a remote reference, so the coordinator can later call the resource
            // back.
            javax.rmi.CORBA.Util.writeRemoteObject(_os, res);
            _is = _invoke (_os);
            // The returned reference is narrowed to RecoveryCoordinator; that class is loaded and
            // cached on first use.
            return (org.objectweb.jotm.RecoveryCoordinator) PortableRemoteObject.narrow(_is.read_Object(), recoveryCoordinatorClass != null ? recoveryCoordinatorClass : (recoveryCoordinatorClass = loadClass ("org.objectweb.jotm.RecoveryCoordinator")));
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // The retry passes the same resource again and returns the recovery coordinator from
            // the fresh call.
            return register_resource ( res );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "register_resource", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          return register_resource ( res );
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // Two copies happen here: res before the servant sees it, and the returned
                // RecoveryCoordinator before it reaches the caller.
                return (org.objectweb.jotm.RecoveryCoordinator)
                  javax.rmi.CORBA.Util.copyObject(_self.register_resource ( (org.objectweb.jotm.Resource)
                    javax.rmi.CORBA.Util.copyObject(res, _orb ()) ), _orb ());
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
  }

  /**
   * A void call that passes a RemoteSynchro by reference so the coordinator can call it back
   * around completion.
   */
  public void register_synchronization (org.objectweb.jotm.RemoteSynchro synchro) throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "register_synchronization", true);
            // The synchronization object is written as a remote reference, so it is exported if
            // needed and never serialized.
            javax.rmi.CORBA.Util.writeRemoteObject(_os, synchro);
            _invoke (_os);
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // The retry registers the same synchro again through a fresh call.
            register_synchronization ( synchro );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "register_synchronization", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          register_synchronization ( synchro );
          // Returns at once, so the synchronization is not registered a second time by the servant
          // branch below.
          return;
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // The argument is copied or connected through copyObject before registration, so
                // the servant keeps the ORB's version of the reference.
                _self.register_synchronization ( (org.objectweb.jotm.RemoteSynchro)
                  javax.rmi.CORBA.Util.copyObject(synchro, _orb ()) );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
      return;
  }

  /**
   * Sends a Resource by reference and returns an int read as an IDL long; the stub passes the
   * value on without interpreting it.
   */
  public int replay_completion (org.objectweb.jotm.Resource res) throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "replay_completion", true);
            javax.rmi.CORBA.Util.writeRemoteObject(_os, res);
            _is = _invoke (_os);
            // The int result is read only on a normal reply.
            return _is.read_long ();
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // Same unbounded retry; the resource reference is marshalled again from scratch.
            return replay_completion ( res );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "replay_completion", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          return replay_completion ( res );
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // The resource is copied or connected before the call, while the int result needs
                // no copy.
                return _self.replay_completion ( (org.objectweb.jotm.Resource)
                  javax.rmi.CORBA.Util.copyObject(res, _orb ()) );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
  }

  /**
   * Void operation with the same request, retry and exception handling as commit().
   */
  public void rollback () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "rollback", true);
            _invoke (_os);
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // Retried from the top; nothing from the failed attempt is reused.
            rollback (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "rollback", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          rollback (  );
          return;
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                // Any throwable from the servant is copied and wrapped below, and postinvoke still
                // runs in finally.
                _self.rollback (  );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          _servant_postinvoke (_so);
        }
      }
      return;
  }

  /**
   * Void operation sent as "rollback_only", handled in the same way as rollback().
   */
  public void rollback_only () throws java.rmi.RemoteException
  {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream _is = null;
          try {
            org.omg.CORBA.portable.OutputStream _os = _request (
        "rollback_only", true);
            _invoke (_os);
          } catch (org.omg.CORBA.portable.ApplicationException _exception) {
            _is = _exception.getInputStream ();
            java.lang.String _id = _is.read_string ();
    throw new UnexpectedException (_id);
          } catch (org.omg.CORBA.portable.RemarshalException _exception) {
            // Same unbounded recursive retry as the other operations.
            rollback_only (  );
          } finally {
            _releaseReply (_is);
          }
        } catch (org.omg.CORBA.SystemException _ex) {
          throw javax.rmi.CORBA.Util.mapSystemException (_ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke (
    "rollback_only", controlImplClass != null ? controlImplClass : (controlImplClass = loadClass ("org.objectweb.jotm.ControlImpl")));
        if (_so == null) {
          rollback_only (  );
          // Returns right after the retry, so the servant branch is not run as well.
          return;
        }
        try {
                ControlImpl _self = (ControlImpl) _so.servant;
                _self.rollback_only (  );
        } catch (java.lang.Throwable _ex) {
          throw javax.rmi.CORBA.Util.wrapException ((java.lang.Throwable)
            javax.rmi.CORBA.Util.copyObject(_ex, _orb ()));
        } finally {
          // Releases the servant obtained by preinvoke, whatever the outcome of the call.
          _servant_postinvoke (_so);
        }
      }
      return;
  }
}
