package no.fenreza.findit.domain;

/**
 * State of an invitation, stored by name (InvitationImpl maps it as STRING). New invitations are
 * PENDING.
 */
public enum InvitationStatus {
    PENDING
}
