/*
 * Tags each maintenance recommendation as informational or needing attention.
 */
package br.com.cyrivio.domain.stats

enum class RecommendationSeverity {
    INFO,
    ATTENTION
}
