/*
 * Part of the backend stand-in (see BackendServer): its endpoints.
 */
package backend;

class GroupApi {
    static void register() {
    }
}
