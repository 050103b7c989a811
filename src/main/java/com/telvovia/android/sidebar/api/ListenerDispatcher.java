/*
 * Fans each CollectionListener callback out to every registered listener, in the order they were
 * added, so one object can stand in for many listeners of a SidebarObject collection. Listeners
 * added here are also handed, with their filters, to the Worker, so setWorker must be called
 * before addListener. The persistent flag and the hasNoListeners check are only stored and
 * reported here for callers to act on.
 */
package com.telvovia.android.sidebar.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.SidebarObject;

public class ListenerDispatcher implements CollectionListener<SidebarObject> {

    /**
     * Raw list with no duplicate check, so a listener added twice receives every callback twice.
     */
    private List listeners = new ArrayList();
    private Worker worker;
    private boolean persistent = false;

    public void setWorker(Worker worker) {
        this.worker = worker;
    }
    public Worker getWorker() {
        return worker;
    }

    public void makePersistent() {
        persistent = true;
    }
    public boolean isPersistent() {
        return persistent;
    }

    public boolean hasNoListeners() {
        return listeners.isEmpty();
    }
    public void addListener(CollectionListener listener, List filters) {
        listeners.add(listener);
        // Throws NullPointerException if no Worker has been set yet; the listener is already in
        // the local list by then.
        worker.addListener(listener, filters);
    }
    /**
     * Removes only the first entry equal to the listener and makes no call to the Worker.
     */
    public void removeListener(CollectionListener listener) {
        listeners.remove(listener);
    }
    public boolean hasListener(CollectionListener listener) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            CollectionListener collectionListener = (CollectionListener)iterator.next();
            // Matches by identity, whereas removeListener matches with equals, so the two can
            // disagree for listeners that override equals.
            if (collectionListener == listener)
                return true;
        }
        return false;
    }


    /* Implement the CollectionListener Interface methods below */

    @Override
    public void onCreate(List objects) {
        // For-each over an ArrayList is fail-fast: a listener that adds or removes listeners from
        // inside a callback triggers ConcurrentModificationException.
        for(Object o : listeners) {
            CollectionListener l = (CollectionListener)o;
            l.onCreate(objects);
        }
    }
    @Override
    public void onUpdate(List objects) {
        for(Object o : listeners) {
            CollectionListener l = (CollectionListener)o;
            l.onUpdate(objects);
        }
    }
    @Override
    public void onDelete(List objects) {
        for(Object o : listeners) {
            CollectionListener l = (CollectionListener)o;
            l.onDelete(objects);
        }
    }
    @Override
    public void onIdChange(SidebarObject itemToRemove, String id) {
        for(Object o : listeners) {
            CollectionListener l = (CollectionListener)o;
            l.onIdChange(itemToRemove, id);
        }
    }
    @Override
    public void onServer(boolean success, ApiError error) {
        for(Object o : listeners) {
            CollectionListener l = (CollectionListener)o;
            l.onServer(success, error);
        }
    }
    @Override
    public void onLoadState(LoadState state) {
        for(Object o : listeners) {
            CollectionListener l = (CollectionListener)o;
            l.onLoadState(state);
        }
    }
}
