package com.lanlerel.lifeshare.Model.Events;

/**
 * EventBus event: the chat list should be reloaded.
 */
public class Chatpage {
}
