package org.objectweb.jotm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A transaction as a client holds it: the way to its Coordinator and its Terminator.
 */
public interface Control extends Remote {
    /**
     * In ControlImpl both return the same remote object.
     */
    Coordinator get_coordinator() throws RemoteException;
    Terminator get_terminator() throws RemoteException;
}
