/*
 * Receives CORBA requests for a ControlImpl and turns each into a Java call on the target, reading
 * arguments from the request stream and writing the result into the reply. _invoke picks the
 * operation by name, first switching on the name's length and then comparing strings. setTarget
 * has to run before requests arrive, because a request reaching _invoke while target is null ends
 * as an UnknownException wrapping the NullPointerException. Incoming remote references are
 * narrowed to interface classes that are looked up by name once and cached in static fields.
 */
package org.objectweb.jotm;

public class _ControlImpl_Tie extends org.omg.PortableServer.Servant 
   implements javax.rmi.CORBA.Tie {

    /**
     * The ControlImpl every operation is forwarded to; it is assigned only through setTarget and
     * stays null until then.
     */
    private ControlImpl target = null;

   /**
    * Get the ids of all the repository interfaces
    * implemented by the tie.
    */
   public String[] _all_interfaces(org.omg.PortableServer.POA poa,
           byte[] objectId) { 
       // Returns a clone so callers cannot alter the shared static array; poa and objectId are
       // ignored, so every object gets the same six ids.
       return _type_ids.clone();
   }


    /**
     * Each matching branch returns the reply stream. Void operations get an empty reply from
     * createReply, int results are written with write_long (a 32-bit CORBA long), and remote
     * results are written as object references.
     */
    public org.omg.CORBA.portable.OutputStream _invoke(final String method,
                                                       final org.omg.CORBA.portable.InputStream _in,
                                                       final org.omg.CORBA.portable.ResponseHandler reply)
        throws org.omg.CORBA.SystemException
    {
        try {
            // The cast expects a CORBA 2.3 stream; any other stream type raises
            // ClassCastException, which the outer catch wraps as UnknownException.
            final org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) _in;

            // the name length narrows down the candidate operations
            switch (method.length()) {

                case 6 :

                    if (method.equals("forget")) {
                        target.forget();
                        return reply.createReply();
                    }
                    break;

                case 7 :

                    if (method.equals("prepare")) {
                        int _arg0_res = target.prepare();
                        org.omg.CORBA.portable.OutputStream out = reply.createReply();
                        out.write_long(_arg0_res);
                        return out;
                    }
                    break;

                case 8 :

                    if (method.equals("rollback")) {
                        target.rollback();
                        return reply.createReply();
                    }
                    // "commit__" names the no-argument commit and is 8 characters long, so it
                    // shares this case with "rollback"; the boolean overload arrives as
                    // "commit__boolean" under case 15.
                    if (method.equals("commit__")) {
                        target.commit();
                        return reply.createReply();
                    }
                    break;

                case 13 :

                    // Attribute reads arrive with the _get_J_ prefix; "_get_J_status" has 13
                    // characters, the same as "rollback_only", so both are tested here.
                    if (method.equals("_get_J_status")) {
                        int _arg0_res = target.get_status();
                        org.omg.CORBA.portable.OutputStream out = reply.createReply();
                        out.write_long(_arg0_res);
                        return out;
                    }
                    if (method.equals("rollback_only")) {
                        target.rollback_only();
                        return reply.createReply();
                    }
                    break;

                case 15 :

                    if (method.equals("commit__boolean")) {
                        // Arguments must be read in the order the caller wrote them; here that is
                        // a single boolean.
                        boolean arg0_in_param = in.read_boolean();
                        target.commit(arg0_in_param);
                        return reply.createReply();
                    }
                    break;

                case 16 :

                    if (method.equals("commit_one_phase")) {
                        target.commit_one_phase();
                        return reply.createReply();
                    }
                    break;

                case 17 :

                    if (method.equals("register_resource")) {
                        // narrow checks the incoming reference against the Resource interface;
                        // after the first request resourceClass is already set and Class.forName
                        // is skipped.
                        org.objectweb.jotm.Resource arg0_in_param = (org.objectweb.jotm.Resource)
                            javax.rmi.PortableRemoteObject.narrow(in.read_Object(), resourceClass != null ? resourceClass : (resourceClass = classForName("org.objectweb.jotm.Resource")));
                        org.objectweb.jotm.RecoveryCoordinator _arg0_res = target.register_resource(arg0_in_param);
                        org.omg.CORBA.portable.OutputStream out = reply.createReply();
                        // The coordinator is written as a remote object reference, not copied by
                        // value.
                        javax.rmi.CORBA.Util.writeRemoteObject(out, _arg0_res);
                        return out;
                    }
                    if (method.equals("replay_completion")) {
                        org.objectweb.jotm.Resource arg0_in_param = (org.objectweb.jotm.Resource)
                            javax.rmi.PortableRemoteObject.narrow(in.read_Object(), resourceClass != null ? resourceClass : (resourceClass = classForName("org.objectweb.jotm.Resource")));
                        int _arg0_res = target.replay_completion(arg0_in_param);
                        org.omg.CORBA.portable.OutputStream out = reply.createReply();
                        out.write_long(_arg0_res);
                        return out;
                    }
                    if (method.equals("_get_J_terminator")) {
                        org.objectweb.jotm.Terminator _arg0_res = target.get_terminator();
                        org.omg.CORBA.portable.OutputStream out = reply.createReply();
                        javax.rmi.CORBA.Util.writeRemoteObject(out, _arg0_res);
                        return out;
                    }
                    break;

                case 18 :

                    if (method.equals("_get_J_coordinator")) {
                        org.objectweb.jotm.Coordinator _arg0_res = target.get_coordinator();
                        org.omg.CORBA.portable.OutputStream out = reply.createReply();
                        javax.rmi.CORBA.Util.writeRemoteObject(out, _arg0_res);
                        return out;
                    }
                    break;

                case 19 :

                    if (method.equals("is_same_transaction")) {
                        org.objectweb.jotm.Coordinator arg0_in_param = (org.objectweb.jotm.Coordinator)
                            javax.rmi.PortableRemoteObject.narrow(in.read_Object(), coordinatorClass != null ? coordinatorClass : (coordinatorClass = classForName("org.objectweb.jotm.Coordinator")));
                        boolean _arg0_res = target.is_same_transaction(arg0_in_param);
                        org.omg.CORBA.portable.OutputStream out = reply.createReply();
                        out.write_boolean(_arg0_res);
                        return out;
                    }
                    break;

                case 23 :

                    if (method.equals("_get_J_transaction_name")) {
                        java.lang.String _arg0_res = target.get_transaction_name();
                        // The String result is sent as a CORBA value type, which needs write_value
                        // on the 2.3 output stream together with the String class.
                        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
                        out.write_value(_arg0_res, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
                        return out;
                    }
                    break;

                case 24 :

                    if (method.equals("register_synchronization")) {
                        org.objectweb.jotm.RemoteSynchro arg0_in_param = (org.objectweb.jotm.RemoteSynchro)
                            javax.rmi.PortableRemoteObject.narrow(in.read_Object(), remoteSynchroClass != null ? remoteSynchroClass : (remoteSynchroClass = classForName("org.objectweb.jotm.RemoteSynchro")));
                        target.register_synchronization(arg0_in_param);
                        return reply.createReply();
                    }
                    break;
            }

            // Reached when no case matches the name's length, or when the length matches but the
            // name does not: for example "commit" has 6 characters but is not "forget".
            throw new org.omg.CORBA.BAD_OPERATION();
        }
        catch (org.omg.CORBA.SystemException se) { throw se; }
        catch (Throwable ex) {
            // SystemExceptions were rethrown unchanged by the previous catch; any other throwable,
            // including exceptions from the target, is wrapped here for the ORB to return to the
            // caller.
            throw new org.omg.CORBA.portable.UnknownException(ex);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the lazy
     * lookups need no handler; inside _invoke it is still caught as a Throwable and wrapped.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Tell the ORB to deactivate this servant from the POA.
     */
    public void deactivate() {
        try {
            // servant_to_id finds this servant's id in its POA before deactivating it; if the POA
            // reports a wrong policy or an inactive object or servant, the exception is dropped
            // and the method returns normally.
            _poa().deactivate_object(_poa().servant_to_id(this));
        } catch(org.omg.PortableServer.POAPackage.WrongPolicy e) {
        } catch(org.omg.PortableServer.POAPackage.ObjectNotActive e) {
        } catch(org.omg.PortableServer.POAPackage.ServantNotActive e) {
        }
    }

    /**
     * Get the target object. 
     */
    public java.rmi.Remote getTarget() {
        return target;
    }


    public org.omg.CORBA.ORB orb() {
        return _orb();
    }


    public void orb(org.omg.CORBA.ORB arg0) {
        try{
            ((org.omg.CORBA_2_3.ORB)arg0).set_delegate(this);
        } catch(ClassCastException e) {
            throw new org.omg.CORBA.BAD_PARAM("POA Servant requires an instance of org.omg.CORBA_2_3.ORB");
        }
    }


    public void setTarget(java.rmi.Remote arg0) {
        // Throws ClassCastException unless the object is a ControlImpl; passing null clears the
        // target.
        target = (ControlImpl) arg0;
    }


    public org.omg.CORBA.Object thisObject() {
        return _this_object();
    }


    /**
     * A single array shared by all tie instances; _all_interfaces hands out clones, so the array
     * itself is never changed.
     */
    private static final java.lang.String [] _type_ids = { "RMI:org.objectweb.jotm.ControlImpl:0000000000000000", "RMI:org.objectweb.jotm.Control:0000000000000000", "RMI:org.objectweb.jotm.Resource:0000000000000000", "RMI:org.objectweb.jotm.Coordinator:0000000000000000", "RMI:org.objectweb.jotm.Terminator:0000000000000000", "RMI:org.objectweb.jotm.RecoveryCoordinator:0000000000000000"};

    // classes resolved lazily by name on first use
    static java.lang.Class resourceClass; 
    static java.lang.Class coordinatorClass; 
    static java.lang.Class stringClass; 
    static java.lang.Class remoteSynchroClass;
}
