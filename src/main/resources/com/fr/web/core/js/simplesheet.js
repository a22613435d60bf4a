/* rtype simplesheet: the content comes with the page itself (op=simplesheet) */
panel.contentParams = null;
