// Stand-in for the myTarget SDK's instream ad player (com.my.target.instreamads.InstreamAdPlayer).
package com.my.target.instreamads;

import android.view.View;

public interface InstreamAdPlayer {
    View getView();
}
