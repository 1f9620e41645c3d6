/*
 * Carries a player error as a numeric code, a message and a fatal flag; all three fields are
 * package-visible and can be changed through setters.
 */
package ru.welsavia.channelone.tv1player.entities;

public class ErrorPlayer {
  int code;
  String message;
  boolean fatal;

  public ErrorPlayer(int code, String message, boolean fatal) {
    this.code = code;
    this.message = message;
    this.fatal = fatal;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public boolean isFatal() {
    return fatal;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setFatal(boolean fatal) {
    this.fatal = fatal;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
