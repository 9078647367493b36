/*
 * Plain holder of five strings for a push notification, each read and written through its own
 * getter and setter. Nothing is validated or defaulted, so every field is null until set.
 */
package com.valbedex.cbx;

/**
 * Datos de una notificacion push: titulo, mensaje, icono y la accion a realizar.
 */
public class NotificationVO {
    private String title;
    private String message;
    private String iconUrl;
    private String action;
    /**
     * Kept alongside action exactly as given; this class does not read or interpret either.
     */
    private String actionDestination;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionDestination() {
        return actionDestination;
    }

    public void setActionDestination(String actionDestination) {
        this.actionDestination = actionDestination;
    }
}
