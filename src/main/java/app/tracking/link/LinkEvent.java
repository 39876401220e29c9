/*
 * Fluent builder for link events. The Builder constructor requires name and data, while label,
 * description and extra default to empty strings. Chainable setters return the same builder, and
 * build copies data into the event's value.
 */
package app.tracking.link;

public class LinkEvent {
    public String value;

    public LinkEvent(Builder builder) {
        value = builder.data;
    }

    public static class Builder {
        public String label = "";
        public String description = "";
        public String extra = "";
        public String name;
        public String data;

        public Builder(String name, String data) {
            this.name = name;
            this.data = data;
        }

        public LinkEvent build() {
            return new LinkEvent(this);
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }
    }
}
