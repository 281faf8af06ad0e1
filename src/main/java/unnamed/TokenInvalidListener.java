/*
 * Single-method listener for the case where mtop login cannot recover its token.
 */
package unnamed;

/**
 * mtop的登录token失效且刷新不了
 */
public interface TokenInvalidListener {

    void nofityMtopTokenInvalid();
}
