package com.iab.omid.library.startio.adsession.media;

/**
 * Each constant carries the name used for the interaction, which can differ from the constant's
 * name.
 */
public enum InteractionType {
    /**
     * A regular click type of interaction
     */
    CLICK("click"),
    /**
     * An invitation to start or join an interactive experience
     */
    INVITATION_ACCEPTED("invitationAccept");

    /**
     * Public interaction type
     */
    public String interactionType;

    InteractionType(String interactionType) {
        this.interactionType = interactionType;
    }

    @Override
    public String toString() {
        // Returns that name, such as "invitationAccept", rather than the enum constant's name.
        return interactionType;
    }
}
