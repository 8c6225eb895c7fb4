/*
 * Acts as the client-side proxy for a remote Control: each of its two getters either sends a CORBA
 * request or, when the object lives in the same ORB, calls the servant directly. Remote calls use
 * the operation names the tie dispatches on, narrow the returned reference and map CORBA system
 * exceptions to RemoteException. Local calls pass the result and any thrown exception through
 * Util.copyObject. Interface classes are looked up by name once and cached in static fields.
 */
package org.objectweb.jotm;

public class _Control_Stub extends javax.rmi.CORBA.Stub   implements org.objectweb.jotm.Control {
  private final static String[] _type_ids = new String[] {
    "RMI:org.objectweb.jotm.Control:0000000000000000"
  };

    /**
     * The stub advertises only the Control repository id.
     */
    public String[] _ids() {
        return _type_ids.clone();
    }

  
  static java.lang.Class classForName(String className) {
    try {
      return java.lang.Class.forName(className);
    } catch (java.lang.ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }

  public org.objectweb.jotm.Coordinator get_coordinator() throws java.rmi.RemoteException {
      // isLocal selects between sending a request over the ORB and calling a servant in the same
      // ORB.
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream in = null;
          try {
              // The second argument asks for a reply, which _invoke returns as a stream.
              org.omg.CORBA.portable.OutputStream out = _request("_get_J_coordinator", true);
              in = _invoke(out);
              return (org.objectweb.jotm.Coordinator)
              javax.rmi.PortableRemoteObject.narrow(in.read_Object(), coordinatorClass != null ? coordinatorClass : (coordinatorClass = classForName("org.objectweb.jotm.Coordinator")));
          }
          catch (org.omg.CORBA.portable.ApplicationException ex) {
              in = ex.getInputStream();
              // An ApplicationException starts with the repository id of a declared exception;
              // since this method declares none beyond RemoteException, any id becomes an
              // UnexpectedException.
              String id = in.read_string();
              throw new java.rmi.UnexpectedException(id);
          } catch (org.omg.CORBA.portable.RemarshalException ex) {
              // A RemarshalException asks for the request to be sent again, so the method calls
              // itself to build a fresh one.
              return get_coordinator();
          } finally {
              // Runs on every outcome, including when in is still null because no reply arrived.
              _releaseReply(in);
          }
        } catch (org.omg.CORBA.SystemException ex) {
          // Converts the CORBA system exception into the matching RemoteException subclass.
          throw javax.rmi.CORBA.Util.mapSystemException(ex);
        }
      } else {
        // _servant_preinvoke returns null when the servant cannot be called locally; the method
        // then calls itself, which runs the isLocal check again.
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("_get_J_coordinator", controlClass != null ? controlClass : (controlClass = classForName("org.objectweb.jotm.Control")));
        if (so == null) return get_coordinator();
        try {
         // copyObject gives the local caller the same by-value handling it would get over the
         // wire.
         return (org.objectweb.jotm.Coordinator)
             javax.rmi.CORBA.Util.copyObject(((org.objectweb.jotm.Control) so.servant).get_coordinator(), _orb());
        } catch (Throwable ex) {
          Throwable exCopy = (Throwable)
          javax.rmi.CORBA.Util.copyObject(ex, _orb());
          // wrapException turns the copied throwable into the exception that is thrown to the
          // caller.
          throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
          // Every successful _servant_preinvoke is paired with this call, whether the servant call
          // returns or throws.
          _servant_postinvoke(so);
        }
      }
  }

  /**
   * Follows the same steps as get_coordinator, with the _get_J_terminator operation and the
   * Terminator class.
   */
  public org.objectweb.jotm.Terminator get_terminator() throws java.rmi.RemoteException {
      if (!javax.rmi.CORBA.Util.isLocal(this)) {
        try {
          org.omg.CORBA.portable.InputStream in = null;
          try {
              org.omg.CORBA.portable.OutputStream out = _request("_get_J_terminator", true);
              in = _invoke(out);
              return (org.objectweb.jotm.Terminator)
              javax.rmi.PortableRemoteObject.narrow(in.read_Object(), terminatorClass != null ? terminatorClass : (terminatorClass = classForName("org.objectweb.jotm.Terminator")));
          }
          catch (org.omg.CORBA.portable.ApplicationException ex) {
              in = ex.getInputStream();
              String id = in.read_string();
              throw new java.rmi.UnexpectedException(id);
          } catch (org.omg.CORBA.portable.RemarshalException ex) {
              return get_terminator();
          } finally {
              _releaseReply(in);
          }
        } catch (org.omg.CORBA.SystemException ex) {
          throw javax.rmi.CORBA.Util.mapSystemException(ex);
        }
      } else {
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("_get_J_terminator", controlClass != null ? controlClass : (controlClass = classForName("org.objectweb.jotm.Control")));
        if (so == null) return get_terminator();
        try {
         return (org.objectweb.jotm.Terminator)
             javax.rmi.CORBA.Util.copyObject(((org.objectweb.jotm.Control) so.servant).get_terminator(), _orb());
        } catch (Throwable ex) {
          Throwable exCopy = (Throwable)
          javax.rmi.CORBA.Util.copyObject(ex, _orb());
          throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
          _servant_postinvoke(so);
        }
      }
  }

  // classes resolved lazily by name on first use
  static java.lang.Class terminatorClass; 
  static java.lang.Class controlClass; 
  static java.lang.Class coordinatorClass; 
}
