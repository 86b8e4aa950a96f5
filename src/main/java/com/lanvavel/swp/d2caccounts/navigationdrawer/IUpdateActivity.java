package com.lanvavel.swp.d2caccounts.navigationdrawer;

/**
 * Interface This interface will used for update activity
 */
public interface IUpdateActivity {

    /**
     * Implementers reload the data they display when this is called.
     */
    void updateData();
}
