// Stands in for Firebase JobDispatcher's Driver.
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);
}
