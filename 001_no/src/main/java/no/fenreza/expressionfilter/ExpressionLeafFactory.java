/*
 * Supplies the leaf nodes that ExpressionGroup creates for each plain, non-group item.
 */
package no.fenreza.expressionfilter;

public interface ExpressionLeafFactory
{
	ExpressionLeaf createNewLeaf(String expression);
}
