package com.sydedex.lbs.api;

/**
 * Takes the parsed reply of the positioning server; SapsParser is built for one.
 */
public interface ParserResponse {
}
