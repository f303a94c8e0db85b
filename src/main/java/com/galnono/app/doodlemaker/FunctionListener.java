package com.galnono.app.doodlemaker;

/**
 * StampPagerAdapter calls onEditStart after a stamp is picked and the current function is set to
 * STAMP.
 */
public interface FunctionListener {
    void onReset();
    void onEditStart();
    void onEditEnd();
    void setFunction(String op);
}
