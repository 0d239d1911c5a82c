package com.lanlerel.lifeshare.Model.Events;

/**
 * EventBus event posted after the chat or notification list changed.
 */
public class Chatcount {
    private final String message;

    public Chatcount(String message) {
        this.message = message;
    }
}
