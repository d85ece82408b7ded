/*
 * An empty message type handed to ResultHandler.onMessage.
 */
package app.media

class ActionMessage
