/* rtype preview: the print preview's pages, op=printpreview_content&pn (from 1) */
panel.contentParams = function(pn) {
	return {op: "printpreview_content", pn: pn};
};
