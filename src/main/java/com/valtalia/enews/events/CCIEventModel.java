package com.valtalia.enews.events;

/**
 * Common base for reading events: context, action, label, value and environment. Subclasses pass
 * these through super and add their own fields.
 */
public class CCIEventModel extends CCIEventModelParent {

    private CCIEventContextEnum mContext;
    private CCIEventActionEnum mAction;
    private String mLabel;
    private float mValue;
    private EnvironmentInformation environmentInformation;

    /**
     * Model for Reading Event
     * @param eventContextEnum Type of the context event
     * @param eventActionEnum triggered action
     * @param label Label of the event related to one of the context
     * @param environmentInformation Instance of the environment information
     */
    public CCIEventModel(CCIEventContextEnum eventContextEnum,
                         CCIEventActionEnum eventActionEnum,
                         String label, float value, EnvironmentInformation environmentInformation) {
        // No argument is checked, so nulls are stored as given and returned by the getters. There
        // are no setters here, so the values set by the constructor stay fixed.
        this.mContext = eventContextEnum;
        this.mAction = eventActionEnum;
        this.mLabel = label;
        this.mValue = value;
        this.environmentInformation = environmentInformation;
    }

    /**
     * Getter for Context
     *
     * @return Context (type of event)
     * @see CCIEventContextEnum
     */
    public CCIEventContextEnum context() {
        return this.mContext;
    }

    /**
     * Getter for Action
     *
     * @return Action that has been performed
     * @see CCIEventActionEnum
     */
    public CCIEventActionEnum action() {
        return this.mAction;
    }

    /**
     * Getter for Label
     *
     * @return label related to the {@link CCIEventContextEnum} and {@link CCIEventActionEnum}
     */
    public String label() {
        return this.mLabel;
    }

    /**
     * Getter for Value
     *
     * @return Value
     */
    public float value() {
        return this.mValue;
    }

    /**
     * Getter for Environment Information Instance
     *
     * @return EnvironmentInformation
     */
    public EnvironmentInformation environmentInformation() {
        return this.environmentInformation;
    }
}
