/* rtype view: one sheet at a time (tabs), op=view_content&reportIndex&pn (from 1) */
panel.contentParams = function(pn) {
	return {op: "view_content", reportIndex: panel.reportIndex, pn: pn};
};
