// Stands in for Firebase JobDispatcher's JobParameters.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    Bundle getExtras();
}
