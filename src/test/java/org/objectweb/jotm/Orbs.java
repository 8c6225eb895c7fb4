package org.objectweb.jotm;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.ORB;

import com.sun.corba.ee.impl.presentation.rmi.ReflectiveTie;

/**
 * The tests' ORBs, and the ways a user hands references between them.
 */
final class Orbs {

    /** A new ORB; with local, colocated calls take the stubs' local branch. */
    static ORB start(boolean local) {
        // With the flag false, even a reference whose servant lives in the same ORB is called
        // through IIOP rather than the stub's local branch.
        Properties props = new Properties();
        props.setProperty("com.sun.corba.ee.ORBAllowLocalOptimization", String.valueOf(local));
        return ORB.init(new String[0], props);
    }

    /** Connects the servant to from and returns its reference as to narrows it. */
    static <T> T handOver(Remote servant, ORB from, ORB to, Class<T> type) throws RemoteException {
        // connect binds the stub to from, so from serves the servant and its reference string
        // names from's endpoint.
        Stub stub = (Stub) PortableRemoteObject.toStub(servant);
        stub.connect(from);
        // The string round trip yields a reference owned by to, so calls made through it leave to
        // and reach from. narrow turns the plain CORBA object into a stub of type.
        return type.cast(PortableRemoteObject.narrow(to.string_to_object(from.object_to_string(stub)), type));
    }

    /** Exports an object of the test's own, which has no tie, with the ORB's reflective tie. */
    static <T extends Remote> T export(T target, ORB orb) {
        // The reflective tie dispatches calls by reflection on target, so no generated _Tie class
        // is needed.
        ReflectiveTie tie = new ReflectiveTie(com.sun.corba.ee.spi.orb.ORB.getPresentationManager());
        tie.setTarget(target);
        Util.registerTarget(tie, target);
        tie.orb(orb);
        return target;
    }
}
