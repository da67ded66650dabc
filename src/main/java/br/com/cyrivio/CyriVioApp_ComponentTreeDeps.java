/*
 * An empty final class with no members, state or behavior.
 */
package br.com.cyrivio;

public final class CyriVioApp_ComponentTreeDeps {
}
