/*
 * Builds a tree Dataset from the BoxNode rows of a BeanTable, grouping them level by level on the
 * columns named in a PriorityList. Under a root labeled with the given name, each record walks one
 * path from the root. At each level it reuses the child whose value for that column equals the
 * record's, and creates the child when none does. Nodes at the last level also get the record's
 * properties and a weight. Example: columns [country, city] and records (US, NYC) and (US, LA)
 * give root → US → NYC and LA, with the second record reusing US.
 */
package com.ibm.research.fanlensbrowser;

public final class TreeModelBuilder
{
    private BeanTable dataSource;
    private PriorityList scheme;
    private BoxNode current;
    private Class types[];
    private Dataset graph;
    private String label;
    /**
     * Id counter set only in the constructor, so ids keep counting across repeated builds.
     */
    private int nextId;

    public TreeModelBuilder(BeanTable source, PriorityList format, Class columnTypes[], String name)
    {
        dataSource = null;
        scheme = null;
        current = null;
        types = null;
        graph = null;
        label = null;
        nextId = 0;
        dataSource = source;
        scheme = format;
        graph = new Dataset();
        graph.valueClass = ValueHolder.class;
        label = name;
        types = columnTypes;
        // When the type count differs from the scheme size, the types are dropped with a message
        // on stderr, and no numeric ranges are built.
        if(types != null && types.length != scheme.size())
        {
            types = null;
            System.err.println("Unmatched Scheme!");
        }
    }

    public final Dataset build()
    {
        // Every build returns the same Dataset instance and clears it first.
        graph.clear();
        current = new BoxNode();
        current.put("#PROP_NAME#", label);
        graph.setRoot(current);
        buildNodes(dataSource);
        return graph;
    }

    private Dataset buildNodes(BeanTable source)
    {
        int recordCount = source.getCount();
        for(int i = 0; i < recordCount; i++)
        {
            buildNode((BoxNode)source.getRow(i));
        }

        return graph;
    }

    // walks the scheme levels for one record, reusing matching children and adding missing ones
    private Dataset buildNode(BoxNode record)
    {
        try
        {
		BoxNode parent = (BoxNode)graph.root;
            int levelCount = scheme.size();
            int currentLevel = 0;
            String p = scheme.getName(currentLevel);
            Object val = record.get(p);
            // A missing value becomes the string "NaN", so every record lacking the column shares
            // one branch.
            if(val == null)
            {
                val = new String("NaN");
            }
            BoxNode node = null;
	    	node = (BoxNode)findChild(graph, parent, val);
            if(node == null)
            {
                addChild(graph, parent, currentLevel, p, val, nextId++, record);
                // addChild leaves the node it created in current, which is why current is read
                // right after the call.
                parent = current;
            } else
            {
                parent = node;
            }
            // Levels from 1 on repeat the level-0 step, moving parent one level down each time.
            for(int i = 1; i < levelCount; i++)
            {
                currentLevel = i;
                p = scheme.getName(currentLevel);
                val = record.get(p);
                if(val == null)
                {
                    val = new String("NaN");
                }
                node = null;
		    	node = (BoxNode)findChild(graph, parent, val);
                if(node == null)
                {
                    addChild(graph, parent, currentLevel, p, val, nextId++, record);
                    parent = current;
                } else
                {
                    parent = node;
                }
            }

        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return graph;
    }

    private static Object findChild(Dataset graph, Object node, Object value)
    {
		Object child = null;
		int branches = graph.getChildCount(node);
		for(int i = 0; i < branches; i++)
        {
			child = graph.getChild(node, i);
			// Each child stores the column it was grouped on under #PROP_TYPE#, and its value
			// under that column name. The first child in order whose value equals the record's
			// value wins.
			String name = (String)((BoxNode)child).get("#PROP_TYPE#");
			Object key = ((BoxNode)child).get(name);
			if(key.equals(value))
            {
				return child;
            }
        }
		return null;
    }

	private static String valueOrDefault(String defaultValue, Object value)
    {
        return value != null ? value.toString() : defaultValue;
    }

    private void addChild(Dataset graph, Object parent, int level, String key, Object value, int id, BoxNode source)
        throws InstantiationException, IllegalAccessException
    {
        current = new BoxNode();
        // getPosition maps the level to the column's index in types, which can differ from the
        // level order.
        int orderAt = scheme.getPosition(level);
        // Only types whose direct superclass is Number get a NumericRange, and the value must be a
        // String. If it is not numeric, the stack trace is printed and the raw value is kept.
        if(types != null && types[orderAt].getSuperclass().equals(Number.class))
        {
            try
            {
		Double dVal = Double.parseDouble((String)value);
		value = new NumericRange(dVal, scheme.getValues(level), types[orderAt]);
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        // Name and tooltip use the value's text, or the column name when the value is null; the
        // tooltip reads like "city: NYC".
        current.put("#PROP_NAME#", valueOrDefault(key, value));
        current.put("#PROP_ID#", Integer.valueOf(id));
        current.put("#PROP_TYPE#", key);
        StringBuffer ttip = new StringBuffer();
        ttip.append(key);
        ttip.append(": ");
        ttip.append(valueOrDefault(key, value));
        current.put("#PROP_TOOLTIP#", ttip.toString());
        current.put(key, value);
        graph.link(parent, current);
        if(level == scheme.size() - 1)
        {
            // Only last-level nodes receive the record data. Record keys overwrite the entries set
            // above, except #PROP_NAME#, which keeps the grouped value.
            copyProperties(current, source);
            applyWeight(current, source);
        }
    }

    private void applyWeight(BoxNode data, BoxNode source)
    {
        // The weight is read from the record column named by scheme.label. Only String values are
        // kept; anything else, or no value, is stored as "NaN".
        Object weight = source.get(scheme.label);
        if(weight != null && (weight instanceof String))
            data.put("#PROP_WEIGHT#", weight);
        else
            data.put("#PROP_WEIGHT#", "NaN");
    }

    private static void copyProperties(BoxNode data, BoxNode source)
    {
        Object key[] = source.keys();
        // A record without keys copies nothing.
        if(key == null)
        {
            return;
        }
        int keyCount = key.length;
        for(int i = 0; i < keyCount; i++)
        {
            if(key[i].equals("#PROP_NAME#"))
            {
                continue;
            }
            Object value = source.get((String)key[i]);
                data.put((String)key[i], value);
        }

    }
}
