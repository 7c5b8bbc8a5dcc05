package de.sydevia.cloud.network.userinfo.data;

/**
 * One quota size of the user-info response; Quotas only holds and hands it out.
 */
public class Size {
}
