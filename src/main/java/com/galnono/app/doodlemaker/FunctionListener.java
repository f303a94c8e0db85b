package com.galnono.app.doodlemaker;

/**
 * StampPagerAdapter calls updateToolButtons after a stamp is picked and the current function is
 * set to STAMP.
 */
public interface FunctionListener {
    void sharePicture();
    void updateToolButtons();
    void applyEraserSettings();
    void setBrush(String brushType);
}
