package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandDispatcher (host): holds the command tree, parses a command line
 * against it (skipping nodes whose requirement the source fails) and runs the matched command.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses and runs {@code input} (no leading slash); throws with the error text when it does not parse. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Brigadier parses every child that could apply and keeps the best result; this takes the
     * first child, literals first, whose subtree parses, and its errors carry no input or cursor
     * position.
     */
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source) || child.isLiteral() && !child.matchesLiteral(reader)) continue;
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                Command<S> command;
                if (!reader.canRead()) {
                    command = child.getCommand();
                    if (command == null) throw error("Unknown or incomplete command");
                } else if (reader.peek() != ' ') {
                    throw error("Expected whitespace to end one argument, but found trailing data");
                } else {
                    reader.skip();
                    command = parse(child, reader, source, childArguments);
                }
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = e;
                reader.setCursor(start);
            }
        }
        if (firstError != null) throw firstError;
        throw error(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    private static CommandSyntaxException error(String text) {
        return new CommandSyntaxException(new LiteralMessage(text));
    }
}
