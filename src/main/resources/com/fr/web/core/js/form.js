/* rtype form (op=form, op=sheet): the form content service sets panel.contentParams */
