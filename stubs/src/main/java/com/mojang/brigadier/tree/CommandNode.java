package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for Brigadier's command tree node (host). One class covers the root, literal and
 * argument nodes: a node is a literal when {@code type} is null, the root when {@code name} is "".
 */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestions;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions, Predicate<S> requirement,
            Command<S> command) {
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Literals first, so a fixed word wins over an argument that would also accept it. */
    public Collection<CommandNode<S>> getChildren() {
        List<CommandNode<S>> ordered = new ArrayList<>();
        children.values().stream().filter(CommandNode::isLiteral).forEach(ordered::add);
        children.values().stream().filter(n -> !n.isLiteral()).forEach(ordered::add);
        return ordered;
    }

    /** Adds a child; a second child of the same name is merged into the first. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandchild : node.children.values()) existing.addChild(grandchild);
    }

    /** Consumes this node's token; argument values land in {@code arguments} under the node's name. */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type != null) {
            arguments.put(name, type.parse(reader));
            return;
        }
        if (!matchesLiteral(reader)) throw new CommandSyntaxException(new LiteralMessage("Expected literal " + name));
        reader.setCursor(reader.getCursor() + name.length());
    }

    /** Whether the next word is exactly this literal's name. */
    public boolean matchesLiteral(StringReader reader) {
        String rest = reader.getRemaining();
        return rest.startsWith(name) && (rest.length() == name.length() || rest.charAt(name.length()) == ' ');
    }
}
