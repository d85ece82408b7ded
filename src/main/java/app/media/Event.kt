/*
 * An empty event type handed to ResultHandler.onEvent.
 */
package app.media

class Event
