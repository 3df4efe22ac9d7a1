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

    /**
     * Completions for the last (partial) word of {@code input}: matching literal names and the
     * argument nodes' custom suggestions, for nodes the source may use.
     */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        descend:
        while (reader.getRemaining().indexOf(' ') >= 0) {
            int start = reader.getCursor();
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source) || child.isLiteral() && !child.matchesLiteral(reader)) continue;
                try {
                    child.parse(reader, arguments);
                    if (reader.canRead() && reader.peek() == ' ') {
                        reader.skip();
                        node = child;
                        continue descend;
                    }
                } catch (CommandSyntaxException ignored) {
                    // try the next sibling
                }
                reader.setCursor(start);
            }
            return List.of();
        }
        List<String> result = new ArrayList<>();
        String partial = reader.getRemaining();
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.isLiteral()) {
                if (child.getName().startsWith(partial)) result.add(child.getName());
            } else if (child.getCustomSuggestions() != null) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, reader.getCursor());
                result.addAll(child.getCustomSuggestions().getSuggestions(context, builder).join().getList());
            }
        }
        return result;
    }

    private static CommandSyntaxException error(String text) {
        return new CommandSyntaxException(new LiteralMessage(text));
    }
}
