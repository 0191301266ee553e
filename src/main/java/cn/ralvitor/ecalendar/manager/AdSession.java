package cn.ralvitor.ecalendar.manager;

/**
 * What is on screen over the main view right now: the splash ad, a login red packet, the update
 * dialog or a home popup. While any of them shows, the session is active and no other popup or
 * dialog is raised.
 */
public class AdSession {

  /** The version code that the app ran before this start (read by the splash). */
  public static int lastVersionCode;

  private static final AdSession INSTANCE = new AdSession();

  private boolean active;
  private boolean adShowing;
  private boolean dialogShowing;
  private boolean popupShowing;

  public static AdSession getInstance() {
    return INSTANCE;
  }

  public boolean isActive() {
    return active || adShowing || dialogShowing || popupShowing;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isAdShowing() {
    return adShowing;
  }

  public void setAdShowing(boolean adShowing) {
    this.adShowing = adShowing;
  }

  public void setDialogShowing(boolean dialogShowing) {
    this.dialogShowing = dialogShowing;
  }

  public void setPopupShowing(boolean popupShowing) {
    this.popupShowing = popupShowing;
  }
}
