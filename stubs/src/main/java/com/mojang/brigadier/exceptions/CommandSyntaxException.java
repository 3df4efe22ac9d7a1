package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** Stand-in for Brigadier's CommandSyntaxException (host): a parse or command error with its text. */
public class CommandSyntaxException extends Exception {
    private final Message message;

    public CommandSyntaxException(Message message) {
        super(null, null, false, false);
        this.message = message;
    }

    /** The error text as given (a Component for the mod's own errors). */
    public Message getRawMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        return message.getString();
    }
}
