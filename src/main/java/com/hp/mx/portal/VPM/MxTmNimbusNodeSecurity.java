/*
 * Offers a credential lookup for arrays of target systems; loadUserPass ignores both arguments and
 * returns null, so no target gains credentials through it.
 */
package com.hp.mx.portal.VPM;

/**
 * Access to stored Nimbus autologon credentials of target systems.
 */
public class MxTmNimbusNodeSecurity {

    public MxTmNimbusNodeSecurity() {}
    
    /**
     * Retrieves the NIMBUS credentials of a list of target systems.
     * Currently no credentials are loaded and null is returned.
     *
     * @param targetSystems List of target systems
     * @param sourcePath Path to the credential store
     * @return always null
     */
    public MxTmTargetSystem[] loadUserPass(MxTmTargetSystem[] targetSystems, String sourcePath) {
        return null;
    }
}
