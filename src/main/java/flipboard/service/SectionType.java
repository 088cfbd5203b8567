/*
 * Kinds of section a suggestion can point to.
 */
package flipboard.service;

public enum SectionType {
    Undefined,

    GeneralSection,

    Magazine,

    AccountHome,

    MyFlipboardAccount,

    ConfigService
}
