/*
 * Server-side skeleton that receives RMI-IIOP requests for a SubCoordinator and forwards them to
 * the Java object set with setTarget. _invoke matches the operation name against the five Resource
 * operations, calls the target, and builds the reply through the ResponseHandler, adding the vote
 * for prepare. The POA and ORB methods bind this servant to an ORB, expose its object reference
 * and deactivate it.
 */
package org.objectweb.jotm;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

public class _SubCoordinator_Tie extends Servant implements Tie {
    private static final String[] _type_ids;

    static {
        // Advertised for every object id; the operations dispatched below are those of Resource.
        _type_ids = new String[] { "RMI:org.objectweb.jotm.Resource:0000000000000000", "RMI:org.objectweb.jotm.SubCoordinator:0000000000000000"};
    }
    /**
     * Stays null until setTarget is called; a request before then fails with a
     * NullPointerException that reaches the caller as an UnknownException.
     */
    private SubCoordinator target = null;
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return _type_ids.clone();
    }
    public OutputStream _invoke(String method,
                                InputStream _is,
                                ResponseHandler rh)
                         throws SystemException {
        try {
            org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) _is;
            // Dispatch on the operation name length first, then on the exact name
            switch(method.length()) {
            // Six-letter names: commit and forget share this bucket, so each is compared in turn.
            case 6:
                if (method.equals("commit")) {
                    target.commit();
                    return rh.createReply();
                }
                if (method.equals("forget")) {
                    target.forget();
                    return rh.createReply();
                }
                break;
            case 7:
                if (method.equals("prepare")) {
                    int vote = target.prepare();
                    OutputStream _out = rh.createReply();
                    // The vote is written into the reply body; the other operations send an empty
                    // reply.
                    _out.write_long(vote);
                    return _out;
                }
                break;
            case 8:
                if (method.equals("rollback")) {
                    target.rollback();
                    return rh.createReply();
                }
                break;
            case 16:
                if (method.equals("commit_one_phase")) {
                    target.commit_one_phase();
                    return rh.createReply();
                }
                break;
            }
            // Reached for any name that matched no case, for example a ten-letter name or a
            // seven-letter name other than prepare.
            throw new BAD_OPERATION();
        }
        catch (SystemException ex) {
            throw ex;
        }
        catch (Throwable ex) {
            // Anything else thrown by the target, including RemoteException, is sent back wrapped
            // as an UnknownException.
            throw new UnknownException(ex);
        }
    }
    public void deactivate() {
        try {
            // Finds this servant's object id in its POA and deactivates it; the three POA
            // exceptions are ignored, so the call simply returns.
            _poa().deactivate_object(_poa().servant_to_id(this));
        } catch(WrongPolicy ex) {
        } catch(ObjectNotActive ex) {
        } catch(ServantNotActive ex) {
        }
    }
    public java.rmi.Remote getTarget() {
        return target;
    }
    public ORB orb() {
        return _orb();
    }
    public void orb(ORB orb) {
        try {
            ((org.omg.CORBA_2_3.ORB)orb).set_delegate(this);
        }
        catch (ClassCastException ex) {
            // Raised when the ORB is not a CORBA 2.3 ORB, since only that type offers
            // set_delegate.
            throw new org.omg.CORBA.BAD_PARAM("POA Servant requires an instance of org.omg.CORBA_2_3.ORB");
    	}
    }
    public void setTarget(java.rmi.Remote target) {
        // A target that is not a SubCoordinator fails here with a ClassCastException.
        this.target = (SubCoordinator)target;
    }
    public org.omg.CORBA.Object thisObject() {
        return _this_object();
    }
}
