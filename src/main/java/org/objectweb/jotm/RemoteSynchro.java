package org.objectweb.jotm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Called before a transaction completes and after its outcome is known.
 */
public interface RemoteSynchro extends Remote {
    void before_completion(Control control) throws RemoteException;
    /**
     * status is the outcome, STATUS_COMMITTED or STATUS_ROLLEDBACK in ControlImpl.
     */
    void after_completion(Control control, int status) throws RemoteException;
}
