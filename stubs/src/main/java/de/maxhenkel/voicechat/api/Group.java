/*
 * Stand-in for a voice chat group and its builder; a built group is registered with the voice chat server.
 */
package de.maxhenkel.voicechat.api;

import java.util.Map;
import java.util.UUID;

public class Group {
    public enum Type {
        NORMAL, OPEN, ISOLATED
    }

    private final UUID id = UUID.randomUUID();
    private final String name;
    private final Type type;
    private final boolean hidden;
    private final boolean persistent;

    private Group(String name, Type type, boolean hidden, boolean persistent) {
        this.name = name;
        this.type = type;
        this.hidden = hidden;
        this.persistent = persistent;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + type + (hidden ? ", hidden" : "") + (persistent ? ", persistent" : "") + ")";
    }

    public static class Builder {
        private final Map<UUID, Group> groups;
        private String name;
        private Type type = Type.NORMAL;
        private boolean hidden;
        private boolean persistent;

        Builder(Map<UUID, Group> groups) {
            this.groups = groups;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public Group build() {
            Group group = new Group(name, type, hidden, persistent);
            groups.put(group.getId(), group);
            return group;
        }
    }
}
