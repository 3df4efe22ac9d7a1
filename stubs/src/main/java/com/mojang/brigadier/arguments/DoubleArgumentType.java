package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's DoubleArgumentType (host): a double with an inclusive lower bound. */
public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;

    private DoubleArgumentType(double minimum) {
        this.minimum = minimum;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        // Only the lower bound is checked; Brigadier's doubleArg(min) also caps at
        // Double.MAX_VALUE, so a long digit string that parses to infinity passes here but fails
        // there.
        if (value < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException(new LiteralMessage("Double must not be less than " + minimum + ", found " + value));
        }
        return value;
    }
}
