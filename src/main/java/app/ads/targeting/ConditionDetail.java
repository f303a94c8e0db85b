package app.ads.targeting;

/**
 * Single targeting check whose matched flag is fixed during parsing.
 */
final class ConditionDetail {
    Boolean matched;
}
