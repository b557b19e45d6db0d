/*
 * Describes one group of test settings shown to the user: a TYPE code, a title, a subtitle, an
 * only flag and a list of selectable options. Each Option starts unselected, and enabled is true
 * unless the five-argument constructor passes another value; setters can change both later.
 * addOption appends options in order, and getOptions returns the list itself, so callers can
 * change selections through it.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class TestOptions implements Serializable {

    private int type;
    private String title;
    private String sub_title;
    /**
     * Stored and returned by isOnly; this class sets no limit on how many options are selected.
     */
    private boolean only;
    private ArrayList<Option> options;

    /**
     * Codes 1 to 4 for the type field; the constructor accepts any int without checking it.
     */
    public static final class TYPE {
        public static final int GAMES = 1;
        public static final int QUESTIONS = 2;
        public static final int TIME = 3;
        public static final int QUESTIONS_TIME = 4;
    }

    public TestOptions(int type, String title, String sub_title, boolean only) {
        this.type = type;
        this.title = title;
        this.sub_title = sub_title;
        this.only = only;
        this.options = new ArrayList<>();
    }

    public boolean isOnly() {
        return only;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void addOption(Option option) {
        this.options.add(option);
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    @Override
    public String toString() {
        // Leaves out the only flag.
        return "TestOptions{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", options=" + options +
                '}';
    }

    public static class Option implements Serializable {

        private String id;
        private String text;
        private String desc;
        private String icon;

        private boolean selected;
        private boolean enabled;

        public Option(String id, String text, String desc, String icon, boolean enabled) {
            this.id = id;
            this.text = text;
            this.desc = desc;
            this.icon = icon;
            this.selected = false;
            this.enabled = enabled;
        }

        /**
         * Same as the five-argument constructor with enabled set to true.
         */
        public Option(String id, String text, String desc, String icon) {
            this.id = id;
            this.text = text;
            this.desc = desc;
            this.icon = icon;
            this.selected = false;
            this.enabled = true;
        }

        /**
         * Private, so only code inside TestOptions can read an option's id.
         */
        private String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
